#!/usr/bin/env bash
# Stands in for the imaging system's MySQL server: installs MariaDB where it is missing, starts it
# where it does not answer, and makes the database and user of the settings file, with the schema.
set -euo pipefail
cd "$(dirname "$0")"
setting() { sed -n "s/^IMAGING_STUDIES\.$1=//p" ../src/main/resources/trimara_imaging_study.properties; }
if ! command -v mariadbd >/dev/null; then
	apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb -e 'SELECT 1' >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --user=mysql
	for i in $(seq 30); do mariadb -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS $(setting DATABASE_NAME);
CREATE USER IF NOT EXISTS '$(setting DB_USERNAME)'@'%' IDENTIFIED BY '$(setting DB_PASSWORD)';
GRANT ALL ON $(setting DATABASE_NAME).* TO '$(setting DB_USERNAME)'@'%';
SQL
mariadb "$(setting DATABASE_NAME)" < imaging-schema.sql
