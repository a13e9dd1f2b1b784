#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it when it is not running,
# and creates the database CAS, the pool's user (src/main/resources/db.properties) and the tables.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  service mariadb start >/dev/null
fi
mariadb < schema.sql
