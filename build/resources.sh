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
  # androidx resources clash with appcompat-v7's under aapt; the androidx classes the app runs
  # (CircularImageView's AppCompatImageView) read the app's resources through --extra-packages.
  if [ -d "$d/res" ] && ! grep -q 'package="androidx' "$d/AndroidManifest.xml"; then RES="$RES -S $d/res"; fi
done
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S res $RES -I "$1" \
  -J $T/generated-sources/aapt -F $T/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.fragment:com.mikhaellopez.circularimageview:androidx.appcompat
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_custom_package=tr.gov.dorvonia.miniaturkguide
PROPS
