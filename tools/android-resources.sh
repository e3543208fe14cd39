#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin in generate-sources).
#
#   android-resources.sh BASEDIR BUILDDIR AAR_LIST_MAIN AAR_LIST_TEST JETIFIER_CLASSPATH
#
# AAR_LIST_* are files written by maven-dependency-plugin:build-classpath
# (includeTypes=aar): the .aar paths, ':'-separated, in Maven's resolution order.
# JETIFIER_CLASSPATH: jetifier-processor and its dependencies (exec-maven-plugin <classpath/>).
#
# It
#  0. jetifies the AARs built on com.android.support (JETIFY_AARS) with tools/Jetify.java
#     and uses the rewritten copies instead;
#  1. unpacks every AAR's classes.jar (and libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor), so the
#     classes are on javac's and surefire's class path;
#  2. compiles each AAR's res/ and the app's src/main/res with aapt2 compile;
#  3. links them with aapt2 link against Debian's framework-res.apk (API 29), with the
#     assets and the manifest, into target/aapt/resources.ap_ (what Robolectric loads);
#  4. writes R.java for the app package and for every AAR package that has resources
#     (except androidx.cardview, whose R.java is committed; --stable-ids keeps the
#     table's ids equal to that file);
#  5. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

BASEDIR=$(cd "$1" && pwd)
BUILD=$2
MAIN_LIST=$3
TEST_LIST=$4
JETIFIER_CP=$5

FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-aapt2}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
STABLE_IDS=$BASEDIR/tools/stable-ids.txt
COMMITTED_R_PACKAGES="androidx.cardview"   # R.java committed under src/main/java
JETIFY_AARS="*/com/yanzhenjie/*"            # AARs built on com.android.support (glob on their path)

WORK=$BUILD/aapt
GEN_JAVA=$BUILD/generated-sources/aapt
GEN_TEST_RES=$BUILD/generated-test-resources/robolectric

command -v "$AAPT2" >/dev/null || { echo "aapt2 not found: apt-get install aapt" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$WORK" "$GEN_JAVA" "$GEN_TEST_RES"
mkdir -p "$WORK/aar" "$WORK/flat" "$WORK/jetified" "$GEN_JAVA" "$GEN_TEST_RES/com/android/tools" \
         "$BUILD/classes" "$BUILD/test-classes"

split_list() { tr ':' '\n' < "$1" | grep -v '^$' || true; }

# entries "aar-path|where-its-classes-go", in Maven resolution order
declare -a AARS=()
while read -r aar; do AARS+=("$aar|$BUILD/classes"); done < <(split_list "$MAIN_LIST")
while read -r aar; do
  grep -qxF "$aar" <(split_list "$MAIN_LIST") || AARS+=("$aar|$BUILD/test-classes")
done < <(split_list "$TEST_LIST")

# ---- 0. jetify: JETIFY_AARS are replaced by rewritten copies in $WORK/jetified ----
declare -a JETIFY=()
for k in "${!AARS[@]}"; do
  aar=${AARS[k]%%|*}
  case "$aar" in $JETIFY_AARS)
    JETIFY+=("$aar" "$WORK/jetified/${aar##*/}"); AARS[k]="$WORK/jetified/${aar##*/}|${AARS[k]#*|}" ;;
  esac
done
[ ${#JETIFY[@]} -eq 0 ] || java -cp "$JETIFIER_CP" "$BASEDIR/tools/Jetify.java" "${JETIFY[@]}"

# ---- 1. unpack AARs --------------------------------------------------------------
declare -a RES_LIBS=()      # unpack dirs of AARs with resources, resolution order
declare -a EXTRA_PKGS=()
n=0
for entry in "${AARS[@]}"; do
  aar=${entry%%|*}; classes=${entry#*|}
  n=$((n+1))
  dir=$WORK/aar/$(printf '%02d' $n)-$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    RES_LIBS+=("$dir")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case " $COMMITTED_R_PACKAGES " in *" $pkg "*) ;; *) EXTRA_PKGS+=("$pkg") ;; esac
  fi
done

# ---- 2. aapt2 compile ------------------------------------------------------------
# Overlay order for link: lowest priority first.  Maven lists a library before its
# dependencies, so the reversed list puts dependencies first and the app last.
declare -a OVERLAYS=() JOBS=()
i=0
for ((k=${#RES_LIBS[@]}-1; k>=0; k--)); do
  dir=${RES_LIBS[k]}
  i=$((i+1))
  out=$WORK/flat/$(printf '%02d' $i)-res-of-$(basename "$dir").zip
  JOBS+=("$dir/res" "$out")
  OVERLAYS+=(-R "$out")
done
if [ -d "$APP_RES" ]; then
  JOBS+=("$APP_RES" "$WORK/flat/zz-app.zip")
  OVERLAYS+=(-R "$WORK/flat/zz-app.zip")
fi
# two compiles at a time; xargs exits non-zero if any of them fails
printf '%s\0' "${JOBS[@]}" | xargs -0 -n 2 -P 2 sh -c '"$0" compile --dir "$1" -o "$2"' "$AAPT2"

# ---- 3./4. aapt2 link -----------------------------------------------------------
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")
EXTRA=$(IFS=:; echo "${EXTRA_PKGS[*]}")

"$AAPT2" link \
  -I "$FRAMEWORK_RES" \
  --manifest "$MANIFEST" \
  --auto-add-overlay \
  --stable-ids "$STABLE_IDS" \
  --java "$GEN_JAVA" \
  --extra-packages "$EXTRA" \
  --output-text-symbols "$WORK/R.txt" \
  "${ASSET_ARGS[@]}" \
  "${OVERLAYS[@]}" \
  -o "$WORK/resources.ap_"

# ---- 5. Robolectric build-system properties ------------------------------------------
cat > "$GEN_TEST_RES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$WORK/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
EOF
echo "[aapt] linked ${#RES_LIBS[@]} libraries + app; R for: $(IFS=' '; echo "${EXTRA_PKGS[*]}") + app"
