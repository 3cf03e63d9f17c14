#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path (target/classes)
# and runs Debian's aapt once to make R for the app, its extra packages and each library.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res=(); pkgs="com.ixvivel:com.example.frescouse"
for aar in target/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "../$(basename "$aar")")
  [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "../../$dir/classes.jar")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$pkgs"
# The R classes go straight to target/classes: the hand-held R.java files in src/main/java stay out of the compiler.
find target/generated-sources/r -name R.java > target/r-sources.txt
javac --release 8 -nowarn -d target/classes @target/r-sources.txt
