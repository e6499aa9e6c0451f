# Writes the R class of an androidx library, whose resources aapt can't merge with appcompat-v7's:
# each resource the app's table has by the same name gets the app's id, the others keep the
# library's own. Input: the app's R.txt, then the library's R.txt; -v pkg=<library package>.
FNR == NR { if ($1 == "int") app[$2 " " $3] = $4; next }
$1 == "int" && $2 == "attr" { attrName[$4] = $3 }
{ line[++n] = $0 }
END {
    print "package " pkg ";\n\npublic final class R {"
    for (i = 1; i <= n; i++) {
        split(line[i], f, " ")
        type = f[2]
        if (!(type in seen)) { seen[type] = 1; order[++types] = type }
        if (f[1] == "int[]") {
            values = ""
            for (j = 5; f[j] != "}"; j++) {
                v = f[j]; sub(/,$/, "", v)
                if ((v in attrName) && (("attr " attrName[v]) in app)) v = app["attr " attrName[v]]
                values = values (values == "" ? "" : ", ") v
            }
            body[type] = body[type] "        public static int[] " f[3] " = { " values " };\n"
        } else {
            v = (type != "styleable" && ((type " " f[3]) in app)) ? app[type " " f[3]] : f[4]
            body[type] = body[type] "        public static int " f[3] " = " v ";\n"
        }
    }
    for (t = 1; t <= types; t++) print "    public static final class " order[t] " {\n" body[order[t]] "    }"
    print "}"
}
