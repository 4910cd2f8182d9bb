-- Stand-in serwera workflow (hosta): tabele, które czytają i piszą stand-iny w stubs/java.
-- psql -h 127.0.0.1 -U postgres -d test -f stubs/host.sql
create table if not exists activities (id varchar(64) primary key, activitydefinitionid varchar(255));
create table if not exists processdefinitions (objectid bigint primary key, processdefinitionversion varchar(32));
create table if not exists processes (id varchar(64) primary key, processdefinition bigint references processdefinitions);
create table if not exists zmienne_procesu (proc_id varchar(64), nazwa varchar(255), wartosc text, primary key (proc_id, nazwa));
create table if not exists klasy_dokumentow (id bigserial primary key, nazwa varchar(255) unique not null);
create table if not exists dokumenty (id bigserial primary key, klasa_id bigint not null references klasy_dokumentow,
	plik text not null, proc_id varchar(64), act_id varchar(64), uzytkownik varchar(64));
-- klasy dokumentów z przykładowej konfiguracji (conf/delegacje.json)
insert into klasy_dokumentow (nazwa) values ('Delegacje - rozliczenie'), ('Delegacje - karta ewidencji pojazdu')
	on conflict do nothing;
