# Does what a Capacitor app's Gradle build does before javac, then runs `mvn test` with this script's arguments.
set -e
T=target; CAP=node_modules/@capacitor/android/capacitor/src/main
CAM=node_modules/@capacitor-community/camera-preview/android/src/main
[ -d $CAM ] || npm i --no-package-lock
rm -rf $T/flat $T/src; mkdir -p $T/flat $T/classes
mvn -q dependency:copy-dependencies -DoutputDirectory=$T/dep
# pins ids to the committed R classes
awk '/ class /{t=$5} / int /{n=$4; if (t == "style") gsub("_", ".", n); printf "com.garvalor.rosterandrarity:%s/%s = 0x%x\n", t, n, $6}' \
  src/main/java/com/garvalor/rosterandrarity/R.java src/main/java/com/ahm/*/*/*/*/R.java > $T/ids.txt
RES=; PKGS=com.getcapacitor.android
for a in $T/dep/*.aar; do
  a=${a%.aar}; unzip -qo $a.aar -d $a
  [ ! -f $a/classes.jar ] || unzip -qo $a/classes.jar -d $T/classes
  [ ! -d $a/res ] || RES="$RES $a/res"
  PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml)
done
# layers resources as Gradle does
for r in $RES $CAP/res $CAM/res src/main/res; do aapt2 compile --dir $r -o $T/flat/$(ls $T/flat | wc -l).zip; done
aapt2 link -o $T/app.ap_ -I $T/dep/android-all-*.jar --manifest src/main/AndroidManifest.xml --auto-add-overlay --stable-ids $T/ids.txt \
  $(ls $T/flat | sort -n | sed "s|^|-R $T/flat/|") -A $CAP/assets -A src/main/assets --java $T/src --extra-packages $PKGS
# the committed app R replaces the generated one
cp -r $CAP/java/. $CAM/java/. src/main/java/. $T/src
mvn test "$@"
