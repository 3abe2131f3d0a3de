#!/usr/bin/env bash
# Stands in for the Android Gradle plugin (run by Maven in generate-sources, from the project root):
#  1. unpacks every AAR that maven-dependency-plugin copied (target/aars: app, target/aars-test: tests only)
#     and extracts its classes.jar and libs/*.jar into target/classes or target/test-classes;
#  2. runs Debian's aapt on src/main/res plus each app AAR's res, giving R.java for the app and for every
#     library package (target/generated-sources/r) and the compiled resources (target/resources.ap_);
#  3. writes Robolectric's test_config.properties so the tests load those resources.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res_args=()
packages=()
unpack() { # $1: folder of .aar files, $2: where their classes go, $3: "res" to pass their resources to aapt
  local aar dir jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    rm -rf "$2/META-INF"
    if [ "$3" = res ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
}
unpack "$t/aars" "$t/classes" res
unpack "$t/aars-test" "$t/test-classes" no

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=info.taxi3.taxi5service
PROPS
