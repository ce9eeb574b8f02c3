-- k1: operators, their profiles and tactical activities; their accounts and files.
drop table if exists sized_images_cashe, file, tactical_files, tactical_activity_participant, tactical_activity, operator_file, oper_edu, oper_sport, oper_language, operator_contact, oper_address, operator, account_usr, account_type, division, tactical_type, `rank`, job_position, work_status, language, sport, sport_degree, education_type, address_type, contact_type;

create table division (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table tactical_type (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table `rank` (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table job_position (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table work_status (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table language (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table sport (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table sport_degree (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table education_type (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table address_type (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table contact_type (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table account_type (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table account_usr (
  id bigint primary key auto_increment,
  login varchar(100) not null,
  password varchar(255) not null,
  account_type_id bigint not null,
  fname varchar(100),
  lname varchar(100),
  ip_address varchar(50),
  phone_identifier varchar(100),
  unique_identifier varchar(100),
  operator_id bigint,
  sys_date timestamp not null default current_timestamp,
  last_login timestamp null,
  is_blocked int not null default 0
);

create table operator (
  id bigint primary key auto_increment,
  fname varchar(100),
  lname varchar(100),
  mname varchar(100),
  bday date not null,
  job_position_id bigint not null,
  rank_id bigint not null,
  division_id bigint not null,
  work_status_id bigint not null,
  serve_from date not null,
  skill text,
  biography text
);

create table oper_address (
  id bigint primary key auto_increment,
  oper_id bigint not null,
  address_type_id bigint not null,
  address_place varchar(255)
);

create table operator_contact (
  id bigint primary key auto_increment,
  operator_id bigint not null,
  contact_type_id bigint not null,
  value varchar(255)
);

create table oper_language (
  id bigint primary key auto_increment,
  oper_id bigint not null,
  lang_id bigint not null
);

create table oper_sport (
  id bigint primary key auto_increment,
  oper_id bigint not null,
  sport_id bigint not null,
  sport_degree_id bigint not null
);

create table oper_edu (
  id bigint primary key auto_increment,
  oper_id bigint not null,
  edu_type_id bigint not null,
  educatation_place varchar(255)
);

create table operator_file (
  id bigint primary key auto_increment,
  operator_id bigint not null,
  file_id bigint not null,
  is_main int not null default 0
);

create table tactical_activity (
  id bigint primary key auto_increment,
  tactical_type_id bigint not null,
  name varchar(255),
  date_start date not null,
  date_end date not null,
  assignment text,
  purpose text,
  mover text
);

create table tactical_activity_participant (
  id bigint primary key auto_increment,
  tactical_activity_id bigint not null,
  operator_id bigint not null,
  activity_position varchar(255),
  legend text,
  meet_agent text,
  activity_action text,
  exterm_objects bigint not null default 0,
  retarded_objects bigint not null default 0,
  notice text,
  conclusion text,
  penalty text,
  encouragement text
);

create table tactical_files (
  id bigint primary key auto_increment,
  tactical_activity_id bigint not null,
  file_id bigint not null
);

create table file (
  id bigint primary key auto_increment,
  name varchar(255),
  size bigint,
  data longblob,
  content_type varchar(100),
  authorization_required int not null default 0
);

create table sized_images_cashe (
  id bigint primary key auto_increment,
  file_id bigint not null,
  width bigint not null,
  height bigint not null,
  data longblob
);
