#!/usr/bin/env bash
# Expands the AAR dependencies onto the class paths and runs Debian's aapt:
# R for the app and the libraries, and the resource APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar/x; mkdir -p $T/aar/x $T/classes $T/test-classes/com/android/tools ${R_DIR:=$T/generated-sources/r}
res=(); pkgs=()
for aar in $T/aar/test/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/x/$name
  unzip -qo "$aar" -d "$dir"
  if [ -f "$T/aar/main/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads neither android:lStar nor aapt2's <id name="x"/> shorthand
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -e '/name="android:lStar"/d' \
      -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$R_DIR" \
  ${extra:+--extra-packages "$extra"} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=uk.co.calvenix.tv
P
