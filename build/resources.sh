#!/bin/bash
# Puts the unpacked AARs' classes on the classpath and compiles the app's and their resources
# with aapt into R.java and target/resources.ap_, which Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/aapt $T/test-classes/com/android/tools
RES=""
for a in $T/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then unzip -qo "$a" -d "$d"; fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  # androidx resources clash with appcompat-v7's under aapt: their R classes are written below.
  if [ -d "$d/res" ] && ! grep -q 'package="androidx' "$d/AndroidManifest.xml"; then RES="$RES -S $d/res"; fi
done
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S res $RES -I "$1" \
  -J $T/generated-sources/aapt -F $T/resources.ap_ --output-text-symbols $T \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.fragment:com.mikhaellopez.circularimageview
# CircularImageView extends androidx's AppCompatImageView, which reads androidx's R classes.
for a in $T/aar/*.aar; do
  d=${a%.aar}
  pkg=$(grep -o 'package="androidx[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2 || true)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then
    mkdir -p $T/generated-sources/aapt/${pkg//.//}
    awk -v pkg="$pkg" -f build/library-r.awk $T/R.txt "$d/R.txt" > $T/generated-sources/aapt/${pkg//.//}/R.java
  fi
done
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_custom_package=tr.gov.dorvonia.miniaturkguide
PROPS
