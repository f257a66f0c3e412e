#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars: their classes go into
# target/classes (Maven puts no AAR on a class path), their resources go to aapt together with the
# app's. aapt writes the app's R and target/resources.ap_ (read by Robolectric); each library package
# gets a small R whose inner classes extend the app's, so library code finds its ids.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
APP=com.milelia.mienbac
rm -rf $T/aar-x "$GEN"
mkdir -p $T/aar-x $T/classes "$GEN"
res_args=()
packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unzip -q -o "$jar" -d $T/classes; done
    # aapt rejects androidx resources beside their android.support twins
    case "$name" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F $T/resources.ap_
rm -rf $T/classes/META-INF
# the project has its own Manifest class
rm -f "$GEN/${APP//.//}/Manifest.java"
R="$GEN/${APP//.//}/R.java"
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$R"
classes=$(sed -n 's/.*public static class \([a-z_]*\) {.*/\1/p' "$R")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
    [ "$pkg" = "$APP" ] && continue
    out="$GEN/${pkg//.//}"
    mkdir -p "$out"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for c in $classes; do echo "    public static class $c extends $APP.R.$c {}"; done
        echo "}"
    } > "$out/R.java"
done
