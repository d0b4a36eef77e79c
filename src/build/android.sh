#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (it puts none on a class path), compiles the resources with
# Debian's aapt into R.java and target/resources.ap_, and writes Robolectric's test_config.
set -euo pipefail
target=$1
root=$(cd "$target/.." && pwd)
target=$root/target
work=$target/aars
rm -rf "$work" "$target/generated-sources/r" "$target/assets"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"

main=$(tr ':' '\n' < "$target/aars-main.txt")
packages=()
res_args=()
i=0
for aar in $(tr ':' '\n' < "$target/aars-test.txt"); do
    i=$((i + 1))
    dir=$work/$i
    unzip -q -o "$aar" -d "$dir"
    out=$target/test-classes
    if grep -qxF "$aar" <<< "$main"; then
        out=$target/classes
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$target/assets" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.melderio.melderio
EOF
