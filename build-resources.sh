#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that the dependency plugin copied
# into target/aar, puts their classes on the classpath, runs Debian's aapt over the app's and the
# AARs' resources (R sources and a resource APK for Robolectric), and compiles the game's native
# library stand-in. $1 is the JDK home (for the JNI headers).
set -euo pipefail
cd "$(dirname "$0")"
java_home=$1
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 folder of .aar files, $2 classes output
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir=$target/aar/unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$(realpath "$OLDPWD/$aar")")
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$2" && jar xf "$(realpath "$OLDPWD/$jar")"); fi
        done
    done
}

unpack $target/aar/main $target/classes
mkdir -p $target/aar/test-only
for aar in $target/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] || cp "$aar" $target/aar/test-only/
done
unpack $target/aar/test-only $target/test-classes

res_args=(-S src/main/res)
packages=(com.support.library org.cocos2dx.lib)
for dir in $target/aar/unpacked/*; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not know aapt2's short form of an id declaration.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

mkdir -p $target/generated-sources/r
aapt package -f -m --auto-add-overlay \
    -I $framework -M src/main/AndroidManifest.xml -A src/main/assets "${res_args[@]}" \
    -J $target/generated-sources/r -F $target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p $target/native
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o $target/native/libcocos2dcpp.so stubs/jni/cocos2dcpp.c
