#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes into target/classes, rewrites the three things Debian's aapt rejects in their res, and runs
# aapt for R (app and library packages) and the resource apk that Robolectric loads (test_config.properties).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
mkdir -p "$t/aar" "$t/classes/com/android/tools"
if [ ! -f "$t/aar/.done" ]; then
  for aar in "$t"/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$t/classes"; fi
    done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$t/aar/.done"
fi
res=(-S "$base/src/main/res")
for d in "$t"/aar/*/res; do res+=(-S "$d"); done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.camera.view:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:androidx.swiperefreshlayout:androidx.transition:androidx.viewpager2:com.bumptech.glide:com.chad.library:com.google.android.material:com.king.zxing:com.qmuiteam.qmui
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.bravoro.helper.tthree
PROPS
