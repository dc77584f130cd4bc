#!/usr/bin/env bash
# Some POMs (Compose's multiplatform ones, androidx.test) name an AAR dependency without <type>, so Maven asks
# for a .jar that doesn't exist. This fetches each such AAR and writes its classes.jar under the jar's name into
# the project-local repository .aar-repo/ (git-ignored), until every dependency resolves.
set -euo pipefail
cd "$(dirname "$0")/.."
repo="$PWD/.aar-repo"
work="$PWD/target/fetch-aars"
mkdir -p "$repo" "$work"
m2="${MAVEN_REPO:-$HOME/.m2/repository}"
for round in 1 2 3 4 5 6 7 8; do
  log="$work/resolve.log"
  mvn -B -q dependency:resolve >"$log" 2>&1 || true
  missing=$(grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.-]+' "$log" | grep -v "^uz\.vizzano:" | sort -u || true)
  if [ -z "$missing" ]; then
    grep -q 'BUILD FAILURE\|ERROR' "$log" && { cat "$log"; exit 1; }
    echo "fetch-aars: all dependencies resolve"; exit 0
  fi
  deps=""
  for c in $missing; do
    IFS=: read -r g a _ v <<<"$c"
    deps="$deps<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
  cat >"$work/pom.xml" <<POM
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>tmp</groupId><artifactId>fetch-aars</artifactId><version>1</version><packaging>pom</packaging>
<dependencies>$deps</dependencies></project>
POM
  (cd "$work" && mvn -B -q dependency:resolve) || { echo "fetch-aars: could not fetch: $missing"; exit 1; }
  for c in $missing; do
    IFS=: read -r g a _ v <<<"$c"
    gp=${g//.//}
    aar="$m2/$gp/$a/$v/$a-$v.aar"
    dest="$repo/$gp/$a/$v"
    mkdir -p "$dest"
    unzip -p "$aar" classes.jar >"$dest/$a-$v.jar"
    echo "fetch-aars: $g:$a:$v"
  done
done
echo "fetch-aars: still unresolved after 8 rounds"; exit 1
