#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars and
# target/test-aars, puts their classes on the class paths, and links their resources and the
# app's with aapt2 into target/app.ap_ (read by Robolectric) and the libraries' R classes.
# The app's own R is src/main/java/com/sq/dlyz_flutter/R.java; res/values/public.xml pins its ids.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res-flat $T/generated-sources/r
mkdir -p $T/aar $T/res-flat $T/generated-sources/r $T/classes $T/test-classes
libs=()
packages=()
for aar in $T/aars/*.aar $T/test-aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        $T/test-aars/*) classes=$T/test-classes ;;
        *) classes=$T/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
        # API 29's framework lacks the attributes that the v30+ variants name.
        rm -rf "$dir"/res/*-v3[0-9]*
        aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
        libs+=(-R $T/res-flat/$name.zip)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml -A src/main/assets \
    --auto-add-overlay "${libs[@]}" -R $T/res-flat/app.zip \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --java $T/generated-sources/r --output-text-symbols $T/R.txt -o $T/app.ap_
rm $T/generated-sources/r/com/sq/dlyz_flutter/R.java
