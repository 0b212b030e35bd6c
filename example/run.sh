#!/usr/bin/env bash
# Builds jcf and runs the example against the MariaDB on localhost:3306,
# creating and filling ENVR_CHK from the shipped schema first.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/start-mariadb.sh
mvn -B -q -DskipTests compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/example.classpath
{ cat src/main/resources/com/tormetra/jcf/utilities/dao/ENVR_CHK.sql
  echo "DELETE FROM ENVR_CHK; INSERT INTO ENVR_CHK (DB_NM, ENVR_NM) VALUES ('jcf', 'example');"
} | mariadb -h 127.0.0.1 -P 3306 -u jcf -pjcf jcf
java -cp "target/classes:example:$(cat target/example.classpath)" example/EnvironmentCheckExample.java
