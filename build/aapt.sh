#!/usr/bin/env bash
# Makes R with Debian's aapt and packages the resources for Robolectric.
# Called by Maven in generate-sources with the build directory as $1.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-config/com/android/tools"

# The classes of every unpacked AAR go on the class path through target/classes.
res_args=()
packages=()
for file in "$T"/aar-files/*.aar; do
  aar="$T/aars/$(basename "$file" .aar)/"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$T/classes"; fi
  done
  if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then res_args+=(-S "$aar/res"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -rf "$T/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$extra"

cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.vinsmart.vboard
PROPS
