#!/bin/sh
# Maven puts no AAR on a class path: this unzips the AARs that it copied to target/aar, puts their
# classes in target/classes and has aapt link their resources with the app's into R and into
# target/res.apk, which Robolectric loads. The androidx AARs repeat the support library's
# resources, so only their classes are taken.
set -e
cd "$(dirname "$0")"
rm -rf target/aar-unpacked
mkdir -p target/aar-unpacked target/classes target/generated-sources/r
res=""
packages=""
for aar in target/aar/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
    case "$dir" in
        */androidx.*) ;;
        *) if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi ;;
    esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J target/generated-sources/r -F target/res.apk
