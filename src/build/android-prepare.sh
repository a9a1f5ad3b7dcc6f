#!/usr/bin/env bash
# Makes the AARs usable by plain Maven + Robolectric.
# args: project basedir, build dir (target), framework-res.apk, the JDK's jar tool (used to unzip)
# Input: maven-dependency-plugin copied app AARs to target/aar/main, test AARs to target/aar/test.
set -euo pipefail
BASE=$(cd "$1" && pwd)
mkdir -p "$2"; OUT=$(cd "$2" && pwd)
FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
JAR=${4:-jar}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
GEN="$OUT/generated-sources/r"
RES_APK="$OUT/resources.ap_"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK" >&2; exit 1; }

# unpack every .aar below $1 into a directory beside it; print those directories
aar_roots() {
  local aar dir
  [ -d "$1" ] || return 0
  find "$1" -name '*.aar' | sort | while IFS= read -r aar; do
    dir=${aar%.aar}
    if [ ! -f "$dir.unpacked" ] || [ "$aar" -nt "$dir.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && "$JAR" xf "$aar") && touch "$dir.unpacked"
    fi
    echo "$dir"
  done
}

# extract_classes <unpacked aar> <class output dir>: classes.jar and libs/*.jar
extract_classes() {
  local jar
  mkdir -p "$2"
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$2" && "$JAR" xf "$jar")
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

RES_ARGS=(-S "$BASE/src/main/res")
PACKAGES=()
while IFS= read -r dir; do
  extract_classes "$dir" "$OUT/classes"       # compile + test class path
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  PACKAGES+=("$(manifest_package "$dir/AndroidManifest.xml")")  # library code reads <pkg>.R
done < <(aar_roots "$OUT/aar/main")

while IFS= read -r dir; do
  extract_classes "$dir" "$OUT/test-classes"  # test class path only
done < <(aar_roots "$OUT/aar/test")

rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" -A "$BASE/src/main/assets" -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
  -J "$GEN" -F "$RES_APK"

# Robolectric reads this from the test class path (org.robolectric.internal.DefaultManifestFactory)
CFG="$OUT/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$CFG")"
cat > "$CFG" <<CFG
android_merged_manifest=$MANIFEST
android_resource_apk=$RES_APK
android_custom_package=$(manifest_package "$MANIFEST")
CFG
