#!/usr/bin/env bash
# Android resource step for a Maven build with no Android SDK.
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has
# listed the AAR dependencies' files in target/aar-files/main.txt and test.txt (':'-separated,
# in Maven's resolution order: declared dependencies first). It:
#  0. unpacks them to target/aars/NN-<artifact>/ and target/test-aars/NN-<artifact>/,
#  1. puts each AAR's classes.jar (and libs/*.jar) into target/classes or target/test-classes,
#  2. runs Debian's aapt (v1) over src/main/res + every AAR's res, producing R.java for the
#     app package and every library package, and target/resources.ap_ (resources.arsc, res/, manifest),
#     with src/main/assets and pdf.js (unpacked by maven-dependency-plugin to target/pdfjs-dist)
#     as the assets the PDF viewer page loads,
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
EXTRA_R_PACKAGES=${3:-}   # colon-separated packages that also get an R class
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

manifest_package() {  # package="..." of an AndroidManifest.xml
  sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1
}

extract_jars() {  # $1 = aar dir, $2 = destination class dir
  local d=$1 dest=$2 j
  mkdir -p "$dest"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$dest" && jar xf "$j")
  done
  rm -rf "$dest/META-INF/MANIFEST.MF"
}

unpack_aars() {  # $1 = list file written by dependency:build-classpath, $2 = where to unpack
  local list=$1 dest=$2 f n=0 d
  rm -rf "$dest"; mkdir -p "$dest"
  [ -s "$list" ] || return 0
  local files
  IFS=: read -r -a files < "$list" || true   # the file has no trailing newline
  for f in "${files[@]}"; do
    [ -f "$f" ] || continue
    n=$((n + 1))
    d="$dest/$(printf %03d $n)-$(basename "$f" .aar)"   # keeps the order for aapt's -S
    mkdir -p "$d"
    (cd "$d" && jar xf "$f")
  done
}
unpack_aars "$TARGET/aar-files/main.txt" "$TARGET/aars"
unpack_aars "$TARGET/aar-files/test.txt" "$TARGET/test-aars"

RES_ARGS=(-S "$BASEDIR/src/main/res")
EXTRA=()
if [ -n "$EXTRA_R_PACKAGES" ]; then IFS=: read -r -a EXTRA <<< "$EXTRA_R_PACKAGES"; fi
for d in "$TARGET"/aars/*/; do
  d=${d%/}
  extract_jars "$d" "$TARGET/classes"
  pkg=$(manifest_package "$d/AndroidManifest.xml")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows <item type="id"> but not the newer <id> tag of lifecycle 2.3 and savedstate 1.1
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
  # every library whose code may reference its own R gets an R class
  if [ -n "$pkg" ] && { [ -s "$d/R.txt" ] || [ -d "$d/res" ]; }; then EXTRA+=("$pkg"); fi
done
if [ -d "$TARGET/test-aars" ]; then
  for d in "$TARGET"/test-aars/*/; do extract_jars "${d%/}" "$TARGET/test-classes"; done
fi

ASSETS="$TARGET/assets"
rm -rf "$ASSETS"; mkdir -p "$ASSETS/pdfjs/build"
cp -r "$BASEDIR/src/main/assets/." "$ASSETS/"
cp "$TARGET"/pdfjs-dist/*.js "$ASSETS/pdfjs/build/"

GEN="$TARGET/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
EXTRA_ARG=()
if [ ${#EXTRA[@]} -gt 0 ]; then EXTRA_ARG=(--extra-packages "$(IFS=:; echo "${EXTRA[*]}")"); fi
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" "${EXTRA_ARG[@]}" \
  -A "$ASSETS" -J "$GEN" -F "$TARGET/resources.ap_"

APP_PKG=$(manifest_package "$MANIFEST")
CFG="$TARGET/test-classes/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
PROPS
