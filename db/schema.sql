-- The CAS database: its user and its tables, as the servlets read and write them.
-- Each group also has a table of its own, named by its gid, with a uuid column (group_add makes it).
CREATE DATABASE IF NOT EXISTS CAS;
CREATE USER IF NOT EXISTS 'cas'@'localhost' IDENTIFIED BY 'cas';
CREATE USER IF NOT EXISTS 'cas'@'127.0.0.1' IDENTIFIED BY 'cas';
GRANT ALL ON CAS.* TO 'cas'@'localhost';
GRANT ALL ON CAS.* TO 'cas'@'127.0.0.1';
USE CAS;
CREATE TABLE IF NOT EXISTS netaccess (username varchar(50), uuid varchar(20), passwd1 varchar(41), passwd2 varchar(41));
CREATE TABLE IF NOT EXISTS user (uuid varchar(20), fname varchar(50), email varchar(100));
CREATE TABLE IF NOT EXISTS oldusers (uuid varchar(20), fname varchar(50), email varchar(100));
-- rootdeluser copies deleted users into olduser, olduserresult reads oldusers
CREATE OR REPLACE VIEW olduser AS SELECT * FROM oldusers;
CREATE TABLE IF NOT EXISTS usergid (uuid varchar(20), gid varchar(50));
CREATE TABLE IF NOT EXISTS cur_sess (username varchar(50), cookie varchar(41), timestamp varchar(20), secmode char(1));
CREATE TABLE IF NOT EXISTS indexapp (app_id varchar(50), app_name varchar(100), secmode char(1), app_url varchar(255));
CREATE TABLE IF NOT EXISTS super_root_tbl (rootid varchar(50), password varchar(41), uuid varchar(20));
CREATE TABLE IF NOT EXISTS sysadd (sysaddid varchar(50), uuid varchar(20), password varchar(41));
CREATE TABLE IF NOT EXISTS rollperms (sysaddid varchar(50), gid varchar(50));
CREATE TABLE IF NOT EXISTS grouptbl (gid varchar(50), group_info varchar(255));
CREATE TABLE IF NOT EXISTS logs (username varchar(50), message varchar(255));
