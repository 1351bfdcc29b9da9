#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files (Maven puts no AAR on a class path: their classes go to
# target/classes, or target/test-classes for the test ones, where javac and the tests find them), then links src/main/res
# together with the unpacked AARs' resources into target/resources.apk with Debian's aapt2,
# writes R for the app's packages and for each library, and tells Robolectric where the linked resources,
# manifest and assets are (com/android/tools/test_config.properties on the test class path).
# Every raw resource number in the code keeps its value through tools/stable-ids.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
T=target
OUT=$T/res-link
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$OUT" "$T/generated-sources/r"
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for aar in $T/aar-files/$scope/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && (cd "$d" && jar xf "$root/$aar")
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$dest" && jar xf "$root/$j"); done
    fi
  done
done
mkdir -p "$OUT/flat" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# The framework-res.apk of Debian is API 29; androidx (core >= 1.7) refers to android:attr/lStar (API 31).
# A small extending package declares it under its real id.
mkdir -p "$OUT/lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$OUT/lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$OUT/lstar/res/values/attrs.xml"
aapt package -x -f -M "$OUT/lstar/AndroidManifest.xml" -S "$OUT/lstar/res" -I "$FW" -F "$OUT/lstar.apk" > /dev/null

packages="cn.fenvinor.singlecolor:com.galtedex.fullcolorprogram:com.fenvinor.applibs"
overlays=()
for d in $T/aar-files/main/*.aar; do
  d=$T/aars/$(basename "$d" .aar)
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    name=$(basename "$d")
    aapt2 compile --dir "$d/res" -o "$OUT/flat/$name.zip"
    overlays+=(-R "$OUT/flat/$name.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$OUT/flat/app.zip"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -I "$FW" -I "$OUT/lstar.apk" --manifest src/main/AndroidManifest.xml "${assets[@]}" \
  --java "$T/generated-sources/r" --extra-packages "$packages" --stable-ids tools/stable-ids.txt \
  --auto-add-overlay --no-version-vectors "${overlays[@]}" -R "$OUT/flat/app.zip" -o "$T/resources.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.apk
android_merged_assets=$root/src/main/assets
android_custom_package=cn.fenvinor.hdscapp
P
