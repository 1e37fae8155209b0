#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
# - each AAR's classes.jar (and libs/*.jar) is unzipped onto the class path: the AARs that the app
#   needs into target/classes, those that only the tests need into target/test-classes;
# - Debian's aapt compiles src/main/res with every AAR's res/ into target/resources.ap_, and writes
#   an R class for each library package (the app's own R.java files in src/main/java stay);
# - Robolectric finds the compiled resources through com/android/tools/test_config.properties.
set -euo pipefail
base=$1
target=$2
aars=$target/aar
work=$aars/unpacked
gen=$target/generated-sources
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$work" "$gen/aapt" "$gen/r"
mkdir -p "$work" "$gen/aapt" "$gen/r" "$target/classes" "$target/test-classes/com/android/tools"

res_dirs=(-S "$base/src/main/res")
packages=()
for aar in "$aars"/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$aars/main/$name.aar" ]; then classes=$target/classes; else classes=$target/test-classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 does not take <id> elements: write them as id items
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -e 's/<id /<item type="id" /g' -e 's#</id>#</item>#g' {} +
        res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_dirs[@]}" \
    -I "$framework" -F "$target/resources.ap_" -J "$gen/aapt" --extra-packages "$extra"

# The library R classes go to a source root; the app's R.java stays the one in src/main/java.
(cd "$gen/aapt" && find . -name R.java ! -path ./net/peltanex/jblapps/halma/R.java \
    -exec cp --parents {} "$gen/r" \;)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=net.peltanex.jblapps.halma
EOF
