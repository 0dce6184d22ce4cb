#!/usr/bin/env bash
# Unpacks the Android libraries that Maven copied (AAR, apklib), puts their classes on the
# class path, adds PullToRefresh's sources, and makes R and resources.ap_ with Debian's aapt.
set -euo pipefail
base=$1
out=$2
libs=$out/android-libs
unpacked=$out/android-unpacked
mkdir -p "$unpacked" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_args=()
packages=()
for lib in "$libs"/*.aar "$libs"/*.apklib; do
    name=$(basename "$lib")
    dir=$unpacked/$name
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$lib" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        case $name in
            androidx.test.*) unzip -q -o "$dir/classes.jar" -d "$out/test-classes" ;;
            *) unzip -q -o "$dir/classes.jar" -d "$out/classes" ;;
        esac
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
# PullToRefresh is an apklib: its sources are built with the app, less the parts that need
# APIs that Android removed.
ptr=$(ls -d "$unpacked"/*pulltorefresh*.apklib)
rm -rf "$out/generated-sources/pulltorefresh"
mkdir -p "$out/generated-sources/pulltorefresh"
(cd "$ptr/src" && find . -name '*.java' ! -name 'PullToRefreshWebView*' ! -path '*/extras/*' \
    -exec cp --parents {} "$out/generated-sources/pulltorefresh/" \;)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$out/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=cn.zenredex.panocooker
P
