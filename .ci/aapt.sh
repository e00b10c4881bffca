#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes into the compile output), then compiles the app's
# resources with theirs by aapt into one resource APK and the libraries' R classes.
# Arguments: aar folder, R source folder, classes folder, framework-res.apk, resource APK.
set -euo pipefail
aars=$1 gen=$2 classes=$3 framework=$4 apk=$5
mkdir -p "$gen" "$classes"
resdirs=() packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        # aapt 1 reads neither <id name=".."/> tags nor the API 31 attribute android:lStar.
        [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -print0 |
            xargs -0 -r sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d'
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
appres=()
[ -d src/main/res ] && appres=(-S src/main/res)
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml "${appres[@]}" "${resdirs[@]}" \
    --auto-add-overlay --extra-packages "$extra" -I "$framework" -F "$apk"
# The app's own R stays the one in src/main/java: its ids are pinned by values/public.xml.
rm -f "$gen/com/rscja/infowedge/R.java"
