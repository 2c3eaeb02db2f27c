#!/usr/bin/env bash
# Builds the stand-in server and the plugin and runs every test. The MySQL test needs a MariaDB server
# on this machine: it is installed from Debian's packages where missing, started, and given the
# database and user that the tests name.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS maxdetecter_test;
CREATE USER IF NOT EXISTS 'maxdetecter'@'127.0.0.1' IDENTIFIED BY 'maxdetecter';
GRANT ALL ON maxdetecter_test.* TO 'maxdetecter'@'127.0.0.1';
SQL
mvn -B package
