#!/bin/bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# dependency:copy-dependencies has copied the AAR files to target/aars/{main,test}.
#  1. explode each AAR into target/aars/<scope>/<name>/
#  2. unzip classes.jar + libs/*.jar of main AARs into target/classes,
#     of test-only AARs into target/test-classes (so javac, kotlinc and surefire see them)
#  3. copy each library's res/ to target/res/<name>/ with three aapt2->aapt(v1) fix-ups (sed)
#  4. aapt package: R.java for the app + every library package that has an R.txt,
#     and the binary resource apk target/app.ap_ that Robolectric loads
# usage: android-prepare.sh <basedir> <target dir> <app package> <framework-res.apk>
set -euo pipefail
BASE=$1 T=$2 PKG=$3 FW=$4
A=$T/aars

for scope in main test; do
  [ "$scope" = main ] && out=$T/classes || out=$T/test-classes
  mkdir -p "$out"
  # copy-dependencies only adds files: drop what the previous run exploded, and below delete each
  # .aar once exploded, so a changed version never leaves a stale library behind
  find "$A/$scope" -mindepth 1 -maxdepth 1 -type d -exec rm -rf {} +
  for aar in "$A/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d" && rm -f "$aar"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
  done
  rm -f "$out/META-INF/MANIFEST.MF"
done

RES_ARGS=() PKGS=()
rm -rf "$T/res" && mkdir -p "$T/res"
for d in "$A"/main/*/; do
  name=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$T/res/$name"
    # aapt2 syntax that aapt v1 rejects:
    #  <id name="x"/>                 -> <item type="id" name="x"/>
    #  <attr format=".." name="android:x"/> in a styleable -> <attr name="android:x"/>
    find "$T/res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    #  forward references "@id/x" (aapt v1 needs "@+id/x" when x is declared later)
    find "$T/res/$name" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$T/res/$name")
  fi
  # a library whose R.txt is not empty uses <its package>.R: generate it
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

mkdir -p "$T/generated-sources/r"
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  "${ASSETS[@]}" \
  --custom-package "$PKG" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}"):com.calroren.superpainter:com.calroren.mycamerax" \
  -J "$T/generated-sources/r" \
  -F "$T/app.ap_"
