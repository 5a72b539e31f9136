#!/usr/bin/env bash
# Build step (run by pom.xml, phase generate-sources): unzips each AAR that Maven copied into
# target/aars, puts its classes into target/classes, rewrites the aapt2-only syntax of its resources
# that Debian's aapt (v1) rejects, then runs aapt once over the app's res/ and every AAR's res/:
# R.java files into target/generated-sources/r and the resource package into target/res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aars
gen=$target/generated-sources/r
classes=$target/classes
mkdir -p "$classes"

res_dirs=()
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # unzip exits 1 on warnings only (such as an empty jar)
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" || [ $? -eq 1 ]; fi
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<attr name="android:lStar"( */)?>##g'
      # android:lStar (API 31) is newer than the framework that aapt links against
      find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#"@id/#"@+id/#g' -e 's#android:lStar="[^"]*"##g'
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=("$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview's R is a committed project file with fixed ids
    [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
  fi
done
# R classes that the code imports from libraries whose resources come from another AAR
packages+=(com.braintreepayments.api.dropin)

python3 tools/public_types.py "$target/res-public/values/public.xml" src/main/res/values \
  src/main/res "${res_dirs[@]}"

rm -rf "$gen"
mkdir -p "$gen"
s_args=(-S src/main/res -S "$target/res-public")
for d in "${res_dirs[@]}"; do s_args+=(-S "$d"); done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${s_args[@]}" --extra-packages "$extra" \
  -A src/main/assets -J "$gen" -F "$target/res.apk"

# The libraries' code reads ColorStateListItem_android_lStar, dropped above with android:lStar: it
# takes the index of the library's own lStar attribute, which stands for it before API 31.
find "$gen" -name R.java -print0 | xargs -0 sed -i -E \
  's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
