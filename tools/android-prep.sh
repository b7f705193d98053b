#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the classes of the AARs that
# maven-dependency-plugin copied into target/aar/{main,test} onto the class paths, then compiles
# src/main/AndroidManifest.xml and src/main/res, merged with the libraries' resources, with Debian's
# aapt (v1) into target/generated-sources/r (an R class per package) and target/app.ap_.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(); pkgs=()

# aapt v1 can't read some things newer tools put into library resources: mend a copy.
fix_res() {
  local r=$1
  find "$r" -maxdepth 1 -type d -name '*-v[0-9]*' | while read -r d; do
    n=$(echo "$d" | sed -n 's/.*-v\([0-9][0-9]*\)$/\1/p')
    if [ -n "$n" ] && [ "$n" -gt 29 ]; then rm -rf "$d"; fi
  done
  find "$r" -name '*.xml' -path '*/values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
  find "$r" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}

unpack() {
  local dir=$1 classes=$2 withres=$3
  for a in "$dir"/*.aar; do
    [ -e "$a" ] || continue
    [ "$withres" = yes ] || [ ! -e "$T/aar/main/$(basename "$a")" ] || continue
    local d="$T/aar/x/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$classes"; fi
    for j in "$d"/libs/*.jar; do if [ -e "$j" ]; then unzip -qo "$j" -d "$classes"; fi; done
    [ "$withres" = yes ] || continue
    local hasres=no
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then hasres=yes; fix_res "$d/res"; res+=(-S "$d/res"); fi
    if [ "$hasres" = yes ] || [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack "$T/aar/main" "$T/classes" yes
unpack "$T/aar/test" "$T/test-classes" no
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/app.ap_"
