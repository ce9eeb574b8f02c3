-- satori: items with day-by-day notifications for a mobile client, and the files of their articles.
drop table if exists sized_images_cashe, file, content_article, notification, days, user_item, item, item_type, item_status, language, account_usr, account_type;

create table account_type (
  id bigint primary key auto_increment,
  name varchar(100) not null
);

create table account_usr (
  id bigint primary key auto_increment,
  login varchar(100) not null,
  password varchar(255) not null,
  account_type_id bigint not null,
  ip_address varchar(50),
  unique_identifier varchar(100),
  sys_date timestamp not null default current_timestamp,
  last_login timestamp null,
  is_blocked int not null default 0
);

create table language (
  id bigint primary key auto_increment,
  name varchar(100) not null,
  code varchar(10) not null
);

create table item_status (
  id bigint primary key auto_increment,
  name varchar(100) not null
);

create table item_type (
  id bigint primary key auto_increment,
  name varchar(100) not null
);

-- pid is the item that this one is a language version of, 0 for none
create table item (
  id bigint primary key auto_increment,
  name varchar(255) not null,
  lang_id bigint not null,
  pid bigint not null default 0,
  item_status_id bigint not null default 1,
  item_type_id bigint not null,
  account_id bigint
);

create table user_item (
  id bigint primary key auto_increment,
  user_id bigint not null,
  item_id bigint not null
);

create table days (
  id bigint primary key,
  name varchar(100) not null
);

-- an item's notification has an item and a day; a push-up has a user instead
create table notification (
  id bigint primary key auto_increment,
  `text` text,
  item_id bigint,
  day_id bigint,
  lang_id bigint not null,
  user_id bigint,
  insert_date timestamp not null default current_timestamp,
  time_col varchar(10)
);

create table content_article (
  id bigint primary key auto_increment,
  `text` text,
  file_id bigint,
  lang_id bigint not null,
  notification_id bigint,
  item_id bigint,
  insert_date timestamp not null default current_timestamp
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

-- the mobile list shows active items (status 1) of types 1 and 2; the calendar has 21 days
insert into account_type(id, name) values (1, 'administrator'), (2, 'mobile');
insert into item_status(id, name) values (1, 'active'), (2, 'trash');
insert into item_type(id, name) values (1, 'first'), (2, 'second');
insert into days(id, name) values (1, 'Day 1'), (2, 'Day 2'), (3, 'Day 3'), (4, 'Day 4'), (5, 'Day 5'),
  (6, 'Day 6'), (7, 'Day 7'), (8, 'Day 8'), (9, 'Day 9'), (10, 'Day 10'), (11, 'Day 11'), (12, 'Day 12'),
  (13, 'Day 13'), (14, 'Day 14'), (15, 'Day 15'), (16, 'Day 16'), (17, 'Day 17'), (18, 'Day 18'),
  (19, 'Day 19'), (20, 'Day 20'), (21, 'Day 21');
