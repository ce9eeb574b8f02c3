-- vio: violation reports, their files and history; also the accounts and files of the shared beans.
drop table if exists sized_images_cashe, report_file, history, report, file, instances, report_status, report_type, account_usr, account_type;

create table account_type (
  id bigint primary key auto_increment,
  name varchar(100) not null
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
  email varchar(255),
  sys_date timestamp not null default current_timestamp,
  last_login timestamp null,
  is_blocked int not null default 0
);

create table report_type (
  id bigint primary key auto_increment,
  name varchar(100) not null,
  report_type_code varchar(50) not null
);

create table report_status (
  id bigint primary key auto_increment,
  name varchar(100) not null
);

create table instances (
  id bigint primary key auto_increment,
  name varchar(255) not null
);

create table report (
  id bigint primary key auto_increment,
  user_id bigint not null,
  header varchar(255),
  comment text,
  report_type_id bigint not null default 1,
  report_status_id bigint not null default 1,
  instance_id bigint,
  published int not null default 0,
  sys_date timestamp not null default current_timestamp,
  longitude varchar(50),
  latitude varchar(50),
  report_number varchar(50)
);

create table history (
  id bigint primary key auto_increment,
  report_id bigint not null,
  old_status_id bigint,
  new_status_id bigint,
  old_instance_id bigint,
  new_instance_id bigint,
  comment text,
  sys_data timestamp not null default current_timestamp
);

create table file (
  id bigint primary key auto_increment,
  name varchar(255),
  size bigint,
  data longblob,
  content_type varchar(100),
  authorization_required int not null default 0
);

create table report_file (
  id bigint primary key auto_increment,
  file_id bigint not null,
  report_id bigint not null,
  scan int not null default 0,
  deleted int not null default 0
);

create table sized_images_cashe (
  id bigint primary key auto_increment,
  file_id bigint not null,
  width bigint not null,
  height bigint not null,
  data longblob
);

-- new users get account type 2; a report of an unknown type code gets type 1; a new report has
-- status 1; status 5 keeps an unpublished report off the waiting list; status 6 is final
insert into account_type(id, name) values (1, 'administrator'), (2, 'user');
insert into report_type(id, name, report_type_code) values (1, 'Other', 'other');
insert into report_status(id, name) values (1, 'New'), (2, 'Accepted'), (3, 'In progress'),
  (4, 'Sent to instance'), (5, 'Rejected'), (6, 'Resolved');
