#!/usr/bin/env bash
# Usage: android-res.sh <basedir> <build-dir>   (run by exec-maven-plugin in generate-sources)
# 1. unpacks the AARs that maven-dependency-plugin copied to <build-dir>/aar-files/{main,test}/
# 2. main AAR classes.jar (+ libs/*.jar) -> <build-dir>/aar-classes and <build-dir>/classes;
#    test-only AARs -> <build-dir>/test-aar-classes
# 3. aapt (v1, Debian): R.java for the app package and every AAR package + binary resources (resources.ap_)
# 4. writes com/android/tools/test_config.properties for Robolectric into <build-dir>/test-classes
set -euo pipefail
BASE=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)
APP_PKG=com.college.school.management.mydiary
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# aapt (v1) rejects two things that aapt2-era AAR resources contain; rewrite them in the unpacked copy:
#  <id name="x"/>                       -> <item type="id" name="x"/>
#  <attr format="float" name="android:alpha"/> inside a styleable (format on an android: attr) -> no format
aapt1_compat() { # <res dir>
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  #  forward references "@id/x" (aapt2 allows them when x is declared later) -> "@+id/x"
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}
unpack_aars() { # <aar-file dir> <unpack dir>
  local src=$1 dest=$2 f n
  mkdir -p "$dest"
  for f in "$src"/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar)
    if [ ! -d "$dest/$n" ] || [ "$f" -nt "$dest/$n" ]; then
      rm -rf "$dest/$n"; mkdir -p "$dest/$n"
      (cd "$dest/$n" && jar xf "$f")
      aapt1_compat "$dest/$n/res"
    fi
  done
}
extract_classes() { # <unpacked aar dir> <dest dir>
  local d=$1 dest=$2 j
  mkdir -p "$dest"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$dest" && jar xf "$j")
  done
}
unpack_aars "$OUT/aar-files/main" "$OUT/aars/main"
unpack_aars "$OUT/aar-files/test" "$OUT/aars/test"

MAIN_AARS=()
for d in "$OUT"/aars/main/*/; do [ -d "$d" ] && MAIN_AARS+=("${d%/}"); done
# main AAR classes: target/aar-classes (class path of the main Kotlin compile, see pom) and a copy in
# target/classes (javac, kotlin test-compile and surefire see it there). kotlinc ignores nested classes
# (Foo$Bar.class) found in its own output directory, hence the separate directory for it.
rm -rf "$OUT/aar-classes" "$OUT/test-aar-classes"
for d in "${MAIN_AARS[@]}"; do extract_classes "$d" "$OUT/aar-classes"; done
rm -f "$OUT/aar-classes/META-INF/MANIFEST.MF"
mkdir -p "$OUT/classes"; cp -r "$OUT/aar-classes/." "$OUT/classes/"
# test-only AARs (androidx.test:monitor etc. from Robolectric): target/test-aar-classes (surefire additionalClasspathElements)
for d in "$OUT"/aars/test/*/; do
  [ -d "$d" ] || continue
  [ -d "$OUT/aars/main/$(basename "$d")" ] && continue      # already on the main class path
  extract_classes "${d%/}" "$OUT/test-aar-classes"
done
mkdir -p "$OUT/test-aar-classes"

# resource dirs: app first (highest priority), then AARs; packages of AARs that have resources
# the app's own res is copied and given the same rewrites (the Kotlin plugin reads the original layouts)
rm -rf "$OUT/android/res-app"; mkdir -p "$OUT/android"
cp -r "$BASE/src/main/res" "$OUT/android/res-app"
aapt1_compat "$OUT/android/res-app"
RES_ARGS=(-S "$OUT/android/res-app")
PKGS=()
for d in "${MAIN_AARS[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  # an R class is needed for every AAR whose code refers to R (any AAR with R.txt content)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

GEN="$OUT/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT/android"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --custom-package "$APP_PKG" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$OUT/android/resources.ap_"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/android/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: ${#MAIN_AARS[@]} AARs, R for $APP_PKG + ${#PKGS[@]} packages"
