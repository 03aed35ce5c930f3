#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin) after dependency:copy has put the androidx AARs and jars in
# target/aars. Unpacks their classes into target/aar-classes, links the app's and the AARs'
# resources with Debian's aapt2 against framework-res.apk into target/app.ap_ (the package that
# Robolectric loads), with the app's ids held to R.java's numbers, and compiles the libraries' R
# classes into target/aar-classes. The app's generated R is dropped: src's R.java is the app's R.
set -euo pipefail
cd target
rm -rf aar aar-classes flat r && mkdir -p aar aar-classes flat r
packages=
for file in aars/*; do
  name=$(basename "$file")
  if [[ $file == *.jar ]]; then unzip -qo "$file" -d aar-classes; continue; fi
  unzip -q "$file" -d "aar/$name"
  unzip -qo "aar/$name/classes.jar" -d aar-classes
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml")
  if [ -d "aar/$name/res" ]; then
    # android:lStar (API 31) is unknown to framework-res.apk (API 29).
    find "aar/$name/res" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
    aapt2 compile --dir "aar/$name/res" -o "flat/$name.zip"
  fi
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
printf 'eu.syvemex.multibuzzer:%s\n' 'style/Theme.MultiBuzzer = 0x7f0b0008' 'raw/buzzer1 = 0x7f090000' \
  'raw/buzzer2 = 0x7f090001' 'string/app_name = 0x7f0a0001' > stable-ids.txt
aapt2 link -o app.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest ../src/main/AndroidManifest.xml --stable-ids stable-ids.txt --auto-add-overlay \
  $(for f in flat/*.zip; do [ "$f" = flat/app.zip ] || echo -R "$f"; done) flat/app.zip \
  --java r --extra-packages "${packages#:}"
javac -d aar-classes $(find r -name R.java ! -path 'r/eu/syvemex/*')
