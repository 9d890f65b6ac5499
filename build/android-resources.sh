#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and makes the R classes with Debian's aapt.
# Called by maven-antrun-plugin at generate-sources, after copy-dependencies; $1 is framework-res.apk.
set -euo pipefail
framework_res=$1
target=$PWD/target
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # folder of .aar files, class output folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ] # 11: nothing but META-INF
    done
  done
  return 0
}
unpack "$target/aar-files/main" "$target/classes"
unpack "$target/aar-files/test" "$target/test-classes"

res_args=(-S src/main/res)
for aar in "$target"/aar-files/main/*.aar; do
  res=$target/aars/$(basename "$aar" .aar)/res
  [ -d "$res" ] && res_args+=(-S "$res")
done
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
extra=android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview
extra=$extra:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.transition
extra=$extra:android.support.v7.gridlayout:com.facebook.drawee:uk.co.senab.photoview
extra=$extra:com.jalmelio.mxauth:com.jalmelio.share:com.jalmelio.photopickerlib
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  "${res_args[@]}" "${asset_args[@]}" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.gartatia.videomanager
PROPS
