#!/bin/bash
# Run by the build (generate-sources): unpacks the AARs that Maven copied to target/aar-files,
# puts their classes.jar on the class paths (androidx.test ones on the test class path only),
# then lets aapt make R (the app's and each AAR's package) and the resource APK.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aars && mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r
res_args=()
packages=()
for aar in $T/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../aar-files/$name.aar")
    if [ -f "$dir/classes.jar" ]; then
        case $name in
            androidx.*) dest=$T/test-classes ;;
            *) dest=$T/classes ;;
        esac
        (cd $dest && jar xf "../aars/$name/classes.jar")
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F $T/assetbrowser.ap_
