#!/usr/bin/env bash
# Runs in generate-sources, after dependency:copy-dependencies has put every AAR in target/aar-files:
#  - unpacks each AAR and puts its classes.jar (and libs/*.jar) into target/classes
#  - copies src/main/java into target/src-main, less the files that build/excluded.txt leaves out for now
#  - aapt links src/main/res with the AARs' res: R.java for the app, copied into every R package the code
#    imports, one R.java per library, and the resources apk that Robolectric loads
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"
T="${1:-$BASE/target}"
ANDROID_ALL="${2:?path of the android-all jar}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_PKG="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)"
GEN="$T/generated-sources/aapt"
AARS="$T/aars"
mkdir -p "$AARS" "$T/classes" "$GEN" "$T/test-classes/com/android/tools"

# sources that compile now: all of src/main/java but the files listed in build/excluded.txt
rm -rf "$T/src-main"; cp -r "$BASE/src/main/java" "$T/src-main"
{ grep -v "^\s*#" "$BASE/build/excluded.txt" 2>/dev/null || true; } | sed '/^\s*$/d' | while read -r f; do rm -f "$T/src-main/$f"; done

res_args=()
libs=()
for aar in "$T"/aar-files/*.aar; do
  name="$(basename "$aar" .aar)"
  d="$AARS/$name"
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes" || [ $? -eq 1 ]; fi
    done
    # aapt1 reads <item type="id"/>, not the aapt2-era <id/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
      # aapt1 wants a forward reference to an id in a layout as @+id
      find "$d/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then libs+=("$d"); fi
done
# Debian's framework-res.apk (API 29) lacks newer framework attrs that the AARs use: a small patch
# package declares them with their real ids from android-all's android.R$attr, as a second -I.
FW_PATCH="$T/fw-patch/fw-patch.apk"
if [ ! -f "$FW_PATCH" ] || [ -n "$(find "$AARS" -name .done -newer "$FW_PATCH" | head -1)" ]; then
  P="$T/fw-patch"; rm -rf "$P"; mkdir -p "$P/res/values" "$P/cls"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$P/AndroidManifest.xml"
  aapt dump resources "$FRAMEWORK" | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$P/have.txt"
  grep -rhoE '"android:[A-Za-z0-9_]+"' "$AARS"/*/res/values*/ "$BASE/src/main/res" 2>/dev/null | tr -d '"' | sed 's/^android://' | sort -u > "$P/used.txt"
  unzip -q -o "$ANDROID_ALL" 'android/R$attr.class' -d "$P/cls"
  javap -constants -cp "$P/cls" 'android.R$attr' | sed -n 's/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' > "$P/ids.txt"
  { echo '<resources>'
    comm -23 "$P/used.txt" "$P/have.txt" | while read -r a; do
      id="$(awk -v a="$a" '$1==a{print $2}' "$P/ids.txt")"
      [ -n "$id" ] && printf '  <attr name="%s"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' "$a" "$a" "$id"
    done
    echo '</resources>'; } > "$P/res/values/public.xml"
  aapt package -f -x -M "$P/AndroidManifest.xml" -S "$P/res" -F "$FW_PATCH"
fi

rm -rf "$GEN" "$T/aapt-symbols"; mkdir -p "$GEN" "$T/aapt-symbols"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "${RES_DIR:-$BASE/src/main/res}" "${res_args[@]}" \
  -I "$FRAMEWORK" -I "$FW_PATCH" \
  -J "$GEN" \
  --output-text-symbols "$T/aapt-symbols" \
  -F "$T/resources.ap_" 2>&1 | { grep -v 'is beyond type entryCount' || true; }
[ "${PIPESTATUS[0]}" -eq 0 ] || { echo "aapt failed" >&2; exit 1; }

# aapt1 has no navigation resource type: the graphs stand in res/xml, and R.navigation mirrors R.xml
APP_R="$GEN/${APP_PKG//.//}/R.java"
awk '/public static final class xml \{/ { inxml = 1; blk = "" } inxml { blk = blk $0 "\n" }
     { print } inxml && /^    \}/ { inxml = 0; sub(/class xml/, "class navigation", blk); printf "%s", blk }' "$APP_R" > "$APP_R.new"
mv "$APP_R.new" "$APP_R"

# the code imports R from its part packages too: each gets a copy of the app's R
grep -rhoE '^import com\.tordanor\.[a-z_.]+\.R$' "$BASE/src/main/java" | sed 's/^import //; s/\.R$//' | sort -u | while read -r pkg; do
  [ "$pkg" = "$APP_PKG" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  sed "s/^package $APP_PKG;/package $pkg;/" "$APP_R" > "$GEN/${pkg//.//}/R.java"
done

# R.java per library: its own symbols, with the app's final ids
for d in "${libs[@]}"; do
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  [ "$pkg" = "$APP_PKG" ] && continue
  out="$GEN/${pkg//.//}"; mkdir -p "$out"
  if [ -f "$out/R.java" ]; then
    cat "$out/R.txt" "$d/R.txt" > "$out/R.txt.new"; mv "$out/R.txt.new" "$out/R.txt"
  else
    cp "$d/R.txt" "$out/R.txt"
  fi
  awk -v pkg="$pkg" -f "$BASE/build/rgen.awk" "$T/aapt-symbols/R.txt" "$out/R.txt" > "$out/R.java" 2>/dev/null
done
find "$GEN" -name R.txt -delete

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $(ls "$T"/aar-files/*.aar | wc -l) AARs, $(find "$GEN" -name R.java | wc -l) R.java"
