#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied the AARs to
# BUILD/aars/{main,test}. 1) unzips each AAR's classes.jar + libs/*.jar into BUILD/classes (test AARs:
# BUILD/test-classes) so kotlinc, javac and surefire see them; 2) runs Debian's aapt v1 over the app's
# res + every AAR's res -> R.java (app, every AAR package, extra packages) and BUILD/resources.ap_.
# Usage: android-resources.sh BASEDIR BUILD APP_PACKAGE EXTRA_PACKAGES(a:b) FRAMEWORK_RES_APK ANDROID_ALL_JAR
set -euo pipefail; export LC_ALL=C
BASE=$1 OUT=$2 APP_PKG=$3 EXTRA=${4:-} FRAMEWORK=$5 ANDROID_ALL=${6:-}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "need: apt-get install -y unzip" >&2; exit 1; }
EXP=$OUT/aars/exploded GEN=$OUT/generated-sources/aapt APK=$OUT/resources.ap_ SUPP=$OUT/aars/framework-supplement
shopt -s nullglob

# aapt v1 (Android 10) rejects AAPT2-era res; these rewrites keep the meaning:
#  <id name="x"/> -> <item type="id" .../>; format= dropped on framework attrs (<attr format="float"
#  name="android:alpha"/>); <dimen>30%</dimen> -> fraction <item>; <macro> (material >= 1.8) inlined.
sanitize_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  local m=$1/../macros.sed
  find "$1" -path '*/values*' -name '*.xml' -exec sed -n -E 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#\1 \2#p' {} + |
    while read -r name value; do
      printf 's#@macro/%s([^A-Za-z0-9_]|$)#%s\\1#g\n' "$name" "$(printf '%s' "$value" | sed 's/[&#\\]/\\&/g')"
    done > "$m"
  if [ -s "$m" ]; then
    for _ in 1 2; do find "$1" -name '*.xml' -print0 | xargs -0 -r sed -i -E -f "$m"; done  # 2nd pass: macro->macro
    find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E 's#<macro name="[^"]+">[^<]*</macro>##g'
  fi
}

# ---- 1. AAR classes (a changed AAR set wipes what earlier runs unzipped) ----------------------
mkdir -p "$EXP"
AARSET=$(cd "$OUT/aars" && ls main test 2>/dev/null | md5sum)
if [ -f "$OUT/aars/set.stamp" ] && [ "$(cat "$OUT/aars/set.stamp")" != "$AARSET" ]; then
  echo "AAR set changed: wiping $OUT/classes, $OUT/test-classes, $EXP"
  rm -rf "$OUT/classes" "$OUT/test-classes" "$EXP" "$OUT/aapt.stamp"; mkdir -p "$EXP"
fi
echo "$AARSET" > "$OUT/aars/set.stamp"
explode() { # $1 aar, $2 class dir
  local d=$EXP/$(basename "$1" .aar)
  [ -f "$d/.done" ] && [ ! "$1" -nt "$d/.done" ] && return 0
  rm -rf "$d"; mkdir -p "$d" "$2"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -q -o "$j" -d "$2"; done
  rm -f "$2"/META-INF/MANIFEST.MF "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
  # framework-res.apk is API 29: drop the AAR's -v30+ resource dirs (names only used from API 30 on)
  [ ! -d "$d/res" ] || find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
    -regex '.*-v([3-9][0-9]|[1-9][0-9]{2,})' -exec rm -rf {} +
  sanitize_res "$d/res"; touch "$d/.done"
}
MAIN_AARS=("$OUT"/aars/main/*.aar)
for a in "${MAIN_AARS[@]}"; do explode "$a" "$OUT/classes"; done
for a in "$OUT"/aars/test/*.aar; do explode "$a" "$OUT/test-classes"; done

# ---- 2. resources: app res first (leftmost -S wins), then each AAR's res -----------------------
RES=(); [ -d "$BASE/src/main/res" ] && RES+=("$BASE/src/main/res")
PKGS=(${EXTRA//:/ })
for a in "${MAIN_AARS[@]}"; do
  d=$EXP/$(basename "$a" .aar)
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES+=("$d/res")
  # the AAR's code uses its own R class when its R.txt (own + deps' symbols) is not empty
  [ -s "$d/R.txt" ] || [ -n "$(ls -A "$d/res" 2>/dev/null)" ] &&
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
# aapt v1 knows @id/x only after @+id/x, AAPT2-era layouts refer forward: declare every @+id once
mkdir -p "$OUT/aars/ids/res/values"
{ echo '<resources>'; { grep -rhoE '@\+id/[A-Za-z0-9_]+' "${RES[@]}" --include='*.xml' || true; } | sed 's#@+id/##' |
    sort -u | sed 's#.*#  <item type="id" name="&"/>#'; echo '</resources>'; } > "$OUT/aars/ids.xml"
cmp -s "$OUT/aars/ids.xml" "$OUT/aars/ids/res/values/ids.xml" || cp "$OUT/aars/ids.xml" "$OUT/aars/ids/res/values/ids.xml"
RES+=("$OUT/aars/ids/res")
EXTRA_PKGS=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)

# skip aapt (and so the R.java recompile) when no input changed
SIG=$( { echo "$EXTRA_PKGS ${RES[*]}"; ls -l --time-style=+%s "${MAIN_AARS[@]}";
         find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" -exec ls -ld --time-style=+%s {} +; } | md5sum)
if [ -f "$APK" ] && [ "$(cat "$OUT/aapt.stamp" 2>/dev/null)" = "$SIG" ]; then echo "aapt: resources up to date"; exit 0; fi

# Framework attrs newer than API 29 (android:lStar in androidx.core >= 1.7) are declared, with their
# real ids from android-all's android.R$attr, in an extra "android" package (aapt -x) used as 2nd -I.
mkdir -p "$SUPP/res/values"
[ -s "$SUPP/api29-attrs.txt" ] || "$AAPT" dump resources "$FRAMEWORK" |
  sed -n 's#.*spec resource 0x0101[0-9a-f]* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u > "$SUPP/api29-attrs.txt"
[ -s "$SUPP/api35-attrs.txt" ] || [ -z "$ANDROID_ALL" ] || javap -constants -cp "$ANDROID_ALL" 'android.R$attr' |
  sed -n 's/.* static final int \([A-Za-z0-9_]*\) = \(-\?[0-9]*\);/\1 \2/p' | sort > "$SUPP/api35-attrs.txt"
NEW_ATTRS=$( { grep -rhoE 'android:(attr/)?[A-Za-z_][A-Za-z0-9_]*' "${RES[@]}" --include='*.xml' || true; } | sed -E 's#android:(attr/)?##' |
  sort -u | comm -23 - "$SUPP/api29-attrs.txt" | join - "$SUPP/api35-attrs.txt" 2>/dev/null || true)
INCLUDES=(-I "$FRAMEWORK")
if [ -n "$NEW_ATTRS" ]; then
  { echo '<resources>'; echo "$NEW_ATTRS" | while read -r name id; do
      printf '  <attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n' "$name"
      printf '  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$id"; done; echo '</resources>'; } > "$SUPP/res/values/attrs.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$SUPP/AndroidManifest.xml"
  echo "aapt: framework attrs newer than API 29 put in supplement.apk: $(echo "$NEW_ATTRS" | cut -d' ' -f1 | paste -sd' ')"
  "$AAPT" package -f -x -M "$SUPP/AndroidManifest.xml" -S "$SUPP/res" -F "$SUPP/supplement.apk"
  INCLUDES+=(-I "$SUPP/supplement.apk")
fi
rm -rf "$GEN"; mkdir -p "$GEN"
S_ARGS=(); for r in "${RES[@]}"; do S_ARGS+=(-S "$r"); done
set -x
"$AAPT" package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${INCLUDES[@]}" \
  "${S_ARGS[@]}" -J "$GEN" -F "$APK" --extra-packages "$EXTRA_PKGS"
{ set +x; } 2>/dev/null
echo "$SIG" > "$OUT/aapt.stamp"
