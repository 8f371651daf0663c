CREATE TABLE WA_SYNC_COURSE (
  pk1 INT NOT NULL PRIMARY KEY,
  crsmain_pk1 INT NOT NULL,
  include_roster CHAR(1) NOT NULL,
  include_grades CHAR(1) NOT NULL
);
