-- The tables of the configuration database, in SQL that runs on H2 in its
-- Oracle and MSSQLServer modes (the stand-in of stubs/ runs it with RunScript).

-- The stored configurations; factory_flag 1 marks the factory default.
CREATE TABLE configurations (
    config_name VARCHAR(255) NOT NULL PRIMARY KEY,
    config_version VARCHAR(20) NOT NULL,
    factory_flag INTEGER DEFAULT 0 NOT NULL,
    config_xml CLOB NOT NULL
);

-- The open sessions of the product's users.
CREATE TABLE sessions (
    session_id INTEGER NOT NULL PRIMARY KEY,
    user_name VARCHAR(255) NOT NULL
);

-- The product's users and their failed logins since the last good one.
CREATE TABLE users (
    user_name VARCHAR(255) NOT NULL PRIMARY KEY,
    failed_login_count INTEGER DEFAULT 0 NOT NULL
);
