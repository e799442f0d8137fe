#!/usr/bin/env bash
# Run by Maven in generate-sources, from the project's root.
# Unpacks the aar libraries (their classes go to target/classes, the test-only monitor's stay beside it),
# then has aapt write R and a resource apk for each app: the single-show app (src/main/res) and the
# catalog app (src/catalog/res laid over it), with a Robolectric test_config.properties for each.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar/test-classes" "$target/generated-sources/r"
libres=() packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); name=${name%-*}
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir/classes"
    (cd "$dir" && jar xf "../$(basename "$aar")" && cd classes && { [ ! -f ../classes.jar ] || jar xf ../classes.jar; })
    case $name in monitor|espresso-idling-resource) cp -r "$dir/classes/." "$target/aar/test-classes/" ;; *) cp -r "$dir/classes/." "$target/classes/" ;; esac
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    libres+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
variant() { # name, R folder, app resource folders...
  local name=$1 gen=$2; shift 2
  local res=() d
  for d in "$@"; do res+=(-S "$d"); done
  mkdir -p "$gen" "$target/variant/$name/com/android/tools"
  aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" "${libres[@]}" \
    --extra-packages "$extra" -I "$framework" -F "$target/$name.ap_"
  printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=%s\nandroid_custom_package=tv.wizzard.podcastapp\n' \
    "$target/$name.ap_" > "$target/variant/$name/com/android/tools/test_config.properties"
}
variant single "$target/generated-sources/r" src/main/res
variant catalog "$target/generated-r-catalog" src/catalog/res src/main/res
# One compiled R serves both apps: their resource ids must agree.
diff -q "$target/generated-sources/r/tv/wizzard/podcastapp/R.java" "$target/generated-r-catalog/tv/wizzard/podcastapp/R.java"
