#!/usr/bin/env bash
# Starts a throwaway MariaDB on localhost:3306 for the tests and the example:
# installs Debian's mariadb-server when absent, creates database jcf and user jcf.
set -euo pipefail
if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq
	apt-get install -y -qq mariadb-server </dev/null >/dev/null
	# the package may start its own server; this script runs its own
	service mariadb stop >/dev/null 2>&1 || true
fi
if mariadb -h 127.0.0.1 -P 3306 -u jcf -pjcf -e 'SELECT 1' jcf >/dev/null 2>&1; then
	exit 0
fi
DATA=$(mktemp -d /tmp/jcf-mariadb.XXXXXX)
mariadb-install-db --user=root --datadir="$DATA" --auth-root-authentication-method=normal >/dev/null
/usr/sbin/mariadbd --user=root --datadir="$DATA" --bind-address=127.0.0.1 --port=3306 \
	--socket="$DATA/mysqld.sock" --pid-file="$DATA/mysqld.pid" --skip-log-bin >"$DATA/mysqld.log" 2>&1 &
for i in $(seq 1 60); do
	mariadb-admin --socket="$DATA/mysqld.sock" -u root ping >/dev/null 2>&1 && break
	sleep 1
done
mariadb --socket="$DATA/mysqld.sock" -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS jcf;
CREATE USER IF NOT EXISTS 'jcf'@'localhost' IDENTIFIED BY 'jcf';
CREATE USER IF NOT EXISTS 'jcf'@'127.0.0.1' IDENTIFIED BY 'jcf';
GRANT ALL ON jcf.* TO 'jcf'@'localhost';
GRANT ALL ON jcf.* TO 'jcf'@'127.0.0.1';
SQL
echo "MariaDB started on localhost:3306 (data in $DATA)"
