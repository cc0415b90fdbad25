#!/usr/bin/env bash
# Generate-sources step: puts the AARs' classes on the class path, runs aapt over the app's
# resources (R.java, resources.ap_) and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-res"
resargs=()
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$t/aar-res/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" classes.jar 'res/*' -d "$dir" 2>/dev/null || true
  if [ -f "$dir/classes.jar" ]; then
    (cd "$t/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' || true)
  fi
  if [ -d "$dir/res" ]; then resargs+=(-S "$dir/res"); fi
done
# test-scope AARs (in aar-all but not in aar) go to the test class path
for aar in "$t"/aar-all/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$t/aar/$(basename "$aar")" ] && continue
  tmp=$(mktemp -d)
  unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null || true
  [ -f "$tmp/classes.jar" ] && (cd "$t/test-classes" && unzip -q -o "$tmp/classes.jar" -x 'META-INF/*' || true)
  rm -rf "$tmp"
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" "${assets[@]}" \
  --extra-packages android.support.v7.appcompat \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.aldelix.measure
PROPS
