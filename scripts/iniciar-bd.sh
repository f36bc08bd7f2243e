#!/usr/bin/env bash
# Instala MariaDB desde los paquetes de Debian si falta, la inicia sin systemd y crea el schema y el
# usuario que nombra conector.properties. La tabla mantis la crea el conector.
set -eu
if ! command -v mariadb-admin >/dev/null; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	(mysqld_safe >/dev/null 2>&1 &)
	for _ in $(seq 60); do
		mariadb-admin ping >/dev/null 2>&1 && break
		sleep 1
	done
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS conector;
CREATE USER IF NOT EXISTS 'conector'@'%' IDENTIFIED BY 'conector';
CREATE USER IF NOT EXISTS 'conector'@'localhost' IDENTIFIED BY 'conector';
GRANT ALL ON conector.* TO 'conector'@'%';
GRANT ALL ON conector.* TO 'conector'@'localhost';
SQL
