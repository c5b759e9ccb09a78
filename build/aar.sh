#!/bin/sh
# Unpacks the support-library AARs that maven-dependency-plugin copied into target/aar-files,
# puts their classes into target/classes, and has Debian's aapt write the R classes of every
# package and the compiled resources (target/resources.ap_) that Robolectric reads.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=""
pkgs=""
for aar in "$t"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res="$res -S $dir/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs:$p"
  fi
done
# AARs that only the tests use (androidx.test monitor for Robolectric): classes into target/test-classes.
for aar in "$t"/aar-test-files/*.aar; do
  [ -f "$aar" ] || continue
  mkdir -p "$t/test-classes"
  unzip -qo "$aar" classes.jar -d "$t/aar-test" && unzip -qo "$t/aar-test/classes.jar" -d "$t/test-classes" -x 'META-INF/*' || [ $? -eq 11 ]
done
app="com.lorbera.framework:com.lorbera.user:com.lorbera.micro.lesson:com.lorbera.micro.record:com.lorbera.repository:com.lorbera.schoollife"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  $( [ -d "$base/src/main/assets" ] && echo "-A $base/src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "${pkgs#:}:$app"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.hs.jiaobei
P
