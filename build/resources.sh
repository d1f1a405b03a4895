#!/usr/bin/env bash
# Puts the support library's AAR classes on the class path and makes R and the
# resource package with Debian's aapt; writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
unpack() { # unpack AARS_DIR OUTPUT_CLASSES
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"
res=(-S src/main/res)
for lib in support-compat support-media-compat coordinatorlayout; do
  res+=(-S "$target/aars/com.android.support.$lib-28.0.0/res")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.compat:android.support.mediacompat:android.support.coordinatorlayout \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=eu.zaldarex.operator
PROPS
