#!/usr/bin/env bash
# Stand-in build step, not the game's: compiles each stubs/native/<name>.c (JNI stand-ins for the native
# libraries the app loads) into <out>/lib<name>.so with the machine's gcc, and writes the file that tells
# Robolectric where the manifest and the packed resources are, and takes androidx.test:monitor's classes.jar
# out of its AAR.
# Usage: build.sh <out dir> <test_config.properties path> <resource apk path> <monitor dir>
set -e
here=$(cd "$(dirname "$0")" && pwd)
top=$(cd "$here/../.." && pwd)
out=$1 config=$2 apk=$3 monitor=$4
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p "$out" "$(dirname "$config")"
for c in "$here"/*.c; do
  name=$(basename "$c" .c)
  lib="$out/lib$name.so"
  if [ ! -f "$lib" ] || [ "$c" -nt "$lib" ]; then
    gcc -shared -fPIC -O1 -I"$jh/include" -I"$jh/include/linux" -o "$lib" "$c"
  fi
done
cat > "$config" <<CFG
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.obtarel.a12020573
CFG
(cd "$monitor" && "$jh/bin/jar" xf monitor.aar classes.jar)
