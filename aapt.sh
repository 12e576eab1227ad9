#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes beside the app's, and runs aapt on the
# app's resources over the libraries' ones: it writes R for the app and for each library package,
# and the resource package that Robolectric loads (see test_config.properties). The app's code imports R
# from both the manifest package and com.example.yinleme.zhuanzhuandashi.
set -e
out=target
mkdir -p $out/generated-sources/r $out/classes $out/aar-classes $out/test-classes
res=""; pkgs=":com.example.yinleme.zhuanzhuandashi"
for a in $out/aars/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $out/aar-classes
    unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $out/classes
  fi
  # androidx.core 1.0.0 is support-compat 28 under new package names; its resources are
  # support-compat's again (aapt refuses the doubles), so only its classes are taken.
  if [ -d "$d/res" ] && [ "${d##*/}" != androidx.core.core-1.0.0 ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" \
  -J $out/generated-sources/r -F $out/resources.ap_
for a in $out/test-aars/*.aar; do
  [ -f "$a" ] || continue
  unzip -p "$a" classes.jar > $out/aar-test.jar
  unzip -qo $out/aar-test.jar -x 'META-INF/*' -d $out/test-classes
done
# GifCompressionActivity runs libgifsicle.so from the native library folder; Debian's gifsicle is that binary.
mkdir -p $out/native-libs
ln -sf "$(command -v gifsicle)" $out/native-libs/libgifsicle.so
