#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes on the class path, and has aapt make com.melverix.R (plus the AARs' R
# classes) and the resource APK that Robolectric loads.
set -e
T=target
res=(-S src/main/res)
pkgs=()
for aar in $T/aars/*/*/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out=$T/classes
    [[ $aar == $T/aars/test/* ]] && out=$T/test-classes
    mkdir -p $out
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'
    [[ $out == $T/classes && -d "$dir/res" ]] && res+=(-S "$dir/res") && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
mkdir -p $T/generated-sources/r $T/aapt $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J $T/generated-sources/r \
    --custom-package com.melverix --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/aapt/resources.ap_
echo "android_resource_apk=$PWD/$T/aapt/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
