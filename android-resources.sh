#!/usr/bin/env bash
# Puts the AAR dependencies on the class path and builds R and the resource apk with Debian's aapt.
#   $1: file with the class path written by maven-dependency-plugin (only its .aar entries are used)
# Each AAR's classes.jar and libs/*.jar are unpacked into target/classes; its res/ is copied and
# patched for the API 29 aapt; aapt then writes com.ixnonor.crafts.R (with every library resource),
# target/resources.ap_ and, for each library package, an R whose classes extend the app's.
set -euo pipefail
cd "$(dirname "$0")"
target=target
aars=$target/aars
gen=$target/generated-sources/r
app_r=$gen/com/ixnonor/crafts/R.java
stamp=$target/resources.ap_
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$1" -newer "$stamp" -print -quit)" ]; then
  exit 0
fi
rm -rf "$aars" "$gen"
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=(-S src/main/res)
packages=()
n=0
for aar in $(tr ':' '\n' < "$1" | grep '\.aar$'); do
  n=$((n + 1))
  dir=$aars/$n
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$dir/res" ] || continue
  # aapt knows the API 29 framework: drop newer qualifiers and rewrite newer syntax
  find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  find "$dir/res" -path "*/values/*.xml" -exec cat {} + | perl -0ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' > "$dir/macros"
  find "$dir/res" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    BEGIN { local $/ = "\n"; open my $f, "<", shift @ARGV; while (<$f>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr (?:format="[^"]*" )?name="(android:[^"]+)"(?: format="[^"]*")?\s*/>}{<attr name="$1"/>}g;
    s{\s*<attr name="android:lStar"/>}{}g;
    s{\s*android:lStar="[^"]*"}{}g;
    s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" name="$1">$2</item>}g;
    s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
    s{\@macro/(\w+)}{$m{$1}}g;
    s{"\@id/}{"\@+id/}g;' "$dir/macros"
  res_args+=(-S "$dir/res")
done

[ -d src/main/assets ] && res_args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$stamp" \
  2> >(grep -v "nothing matches overlay" >&2)

# the library R classes extend the app's, so the app's nested classes must not be final; androidx.core
# reads android:lStar, which the API 29 framework lacks, so its index is the library's own lStar
perl -pi -e 's/public static final class/public static class/; s/^(\s*public static final int ColorStateListItem_lStar = \d+;)/$1\n        public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;/' "$app_r"
types=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$app_r")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = com.ixnonor.crafts ] && continue
  mkdir -p "$gen/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for type in $types; do echo "    public static class $type extends com.ixnonor.crafts.R.$type {}"; done
    echo "}"
  } > "$gen/${pkg//.//}/R.java"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$stamp
android_custom_package=com.ixnonor.crafts
PROPS
