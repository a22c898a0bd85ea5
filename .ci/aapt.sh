#!/bin/sh
# Unpacks the served AARs (classes onto the class paths, res for aapt) and runs Debian's aapt,
# which writes R for the app and each library package, and the resource APK that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar/unpacked $T/generated-sources/r
mkdir -p $T/aar/unpacked $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=""
PKGS="cn.refactor.lib.colordialog:net.londatiga.android"
for kind in main test; do
  if [ "$kind" = main ]; then OUT=$T/classes; else OUT=$T/test-classes; fi
  for aar in $T/aar/$kind/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    if [ "$kind" = test ] && [ -e "$T/aar/main/$(basename "$aar")" ]; then continue; fi
    d=$T/aar/unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d $OUT; fi
    done
    if [ "$kind" = main ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES="$RES -S $d/res"; fi
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res $RES \
  --extra-packages "$PKGS" \
  -J $T/generated-sources/r -F $T/resources.ap_
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.ap_
android_custom_package=com.bririlix.animalringtone
android_merged_assets=$B/src/main/assets
PROPS
