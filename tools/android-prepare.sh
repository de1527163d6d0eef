#!/usr/bin/env bash
# Turns the AAR files that Maven resolved into things a plain JVM build can use.
# Called by maven-antrun-plugin in the generate-sources phase (see pom.xml); it can be run by hand too.
#
#   --main-aars DIR     the app's AARs (maven-dependency-plugin copy-dependencies, includeTypes=aar)
#   --test-aars DIR     test-only AARs (androidx.test:monitor, core, ...): classes only
#   --classes DIR       each main AAR's classes.jar and libs/*.jar are extracted here (target/classes)
#   --test-classes DIR  each test AAR's classes are extracted here (target/test-classes)
#   --manifest FILE     the app's AndroidManifest.xml; its package= is the app's R package
#   --res DIR           the app's res/ (first -S, highest priority)
#   --assets DIR        the app's assets/ (optional; packed into the resource APK)
#   --given-r FILE      the given R.java: its numbers are kept through a generated public.xml
#   --r-out DIR         R.java for the app package and for every main AAR's package (--extra-packages)
#   --apk FILE          the binary resource APK for Robolectric (android_resource_apk)
#   --work DIR          scratch folder
#
# Needs the Debian packages aapt and android-framework-res, plus unzip and sed.
# FRAMEWORK_RES may name another framework-res.apk (default: Debian's, Android 10 / API 29).
set -euo pipefail

while [ $# -gt 0 ]; do
  case "$1" in
    --main-aars) MAIN_AARS=$2 ;; --test-aars) TEST_AARS=$2 ;;
    --classes) CLASSES=$2 ;; --test-classes) TEST_CLASSES=$2 ;;
    --manifest) MANIFEST=$2 ;; --res) APP_RES=$2 ;; --assets) APP_ASSETS=$2 ;;
    --given-r) GIVEN_R=$2 ;;
    --r-out) R_OUT=$2 ;; --apk) RES_APK=$2 ;; --work) WORK=$2 ;;
    *) echo "android-prepare.sh: unknown option $1" >&2; exit 2 ;;
  esac
  shift 2
done
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prepare.sh: needs aapt and $FRAMEWORK_RES: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

rm -rf "$WORK" "$R_OUT"
mkdir -p "$WORK" "$CLASSES" "$TEST_CLASSES" "$R_OUT" "$(dirname "$RES_APK")"

# unpack AAR_FILE into $WORK/<kind>/<name> and extract its jars into CLASS_DIR; prints the folder
unpack() {
  local aar=$1 kind=$2 class_dir=$3
  local dir="$WORK/$kind/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$class_dir" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'; fi
  done
  echo "$dir"
}

shopt -s nullglob
for aar in "$TEST_AARS"/*.aar; do unpack "$aar" test "$TEST_CLASSES" >/dev/null; done

res_args=(-S "$APP_RES")
packages=()
main_count=0
for aar in "$MAIN_AARS"/*.aar; do
  dir=$(unpack "$aar" main "$CLASSES")
  main_count=$((main_count + 1))

  # The library's own package: aapt writes an R class there too, with the app's final ids,
  # which the library's classes.jar reads (androidx.appcompat.R.styleable..., androidx.core.R.id...).
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi

  # AARs are built with aapt2; rewrite the two forms that aapt v1 rejects:
  #   <id name="x"/>                                  -> <item type="id" name="x"/>
  #   <attr format="float" name="android:alpha"/> in a declare-styleable -> drop the format
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "$dir/res")
  fi
done

# The given R.java keeps its numbers: every id, and each mipmap/xml/raw/plurals name that the
# resources hold, goes into a public.xml, which makes aapt give those names the given values.
public_args=()
if [ -n "${GIVEN_R:-}" ] && [ -f "$GIVEN_R" ]; then
  pub="$WORK/public-res/values"
  mkdir -p "$pub"
  for ((i = 1; i < ${#res_args[@]}; i += 2)); do find "${res_args[$i]}" -type f; done > "$WORK/res-files.txt"
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    awk '/static final class [a-z]+ \{/ { type = $5 } /public static final int/ { gsub(";", "", $7); print type, $5, $7 }' "$GIVEN_R" |
      while read -r type name value; do
        if [ "$type" != id ]; then
          grep -q "/$type[^/]*/$name\.[^/]*\$" "$WORK/res-files.txt" || continue
        fi
        echo "  <public type=\"$type\" name=\"$name\" id=\"$value\"/>"
      done
    echo '</resources>'
  } > "$pub/public.xml"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    awk '/static final class id \{/ { on = 1 } on && /public static final int/ { print "  <item type=\"id\" name=\"" $5 "\"/>" }' "$GIVEN_R"
    echo '</resources>'; } > "$pub/given_ids.xml"
  public_args=(-S "$WORK/public-res")
fi

asset_args=()
if [ -n "${APP_ASSETS:-}" ] && [ -d "$APP_ASSETS" ]; then asset_args=(-A "$APP_ASSETS"); fi

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${public_args[@]}" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$R_OUT" \
  --extra-packages "$extra" \
  -F "$RES_APK"

echo "android-prepare.sh: $main_count main AARs, R.java for $(find "$R_OUT" -name R.java | wc -l) packages, resource APK $RES_APK"
