# Unpacks the AARs that Maven copied to <build dir>/aar, puts their classes on the class path
# (main ones into classes, androidx.test's into test-classes), and has aapt make R and the
# resource package that Robolectric reads.
set -e
src=$(cd "$(dirname "$0")" && pwd)/src/main
cd "${1:-target}"
for a in aar/*.aar; do d=${a%.aar}; mkdir -p $d && (cd $d && unzip -oq ../$(basename $a)); done
for d in aar/*/; do
  case $d in aar/monitor*|aar/core-*|aar/runner*|aar/espresso*) out=test-classes ;; *) out=classes ;; esac
  mkdir -p $out && [ -f $d/classes.jar ] && (cd $out && unzip -oq ../$d/classes.jar) || true
done
pk=$(for m in aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $m | head -1; done | grep -v '^androidx' | paste -sd: -)
res=$(for r in aar/*/res; do [ -d $r ] && printf -- '-S %s ' $r; done)
assets=; [ -d $src/assets ] && assets="-A $src/assets"
aapt package -f -m --auto-add-overlay --extra-packages "$pk" -M $src/AndroidManifest.xml -S $src/res $res \
  $assets -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
# the first commit keeps its own Manifest.java
rm -f generated-sources/r/com/telbenix/wec/Manifest.java
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.telbenix.wec\n' \
  $src/AndroidManifest.xml $(pwd)/resources.ap_ > test-classes/com/android/tools/test_config.properties
