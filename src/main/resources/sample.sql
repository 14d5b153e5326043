-- The sample database: departments and their employees.
-- It runs on every connection (INIT of db_url), so it adds no row twice.
CREATE TABLE IF NOT EXISTS DEPARTMENT (
  DEPTNO   VARCHAR(3) PRIMARY KEY,
  DEPTNAME VARCHAR(36) NOT NULL
);

CREATE TABLE IF NOT EXISTS EMPLOYEE (
  EMPNO    VARCHAR(6) PRIMARY KEY,
  FIRSTNME VARCHAR(12) NOT NULL,
  LASTNAME VARCHAR(15) NOT NULL,
  PHONENO  VARCHAR(4),
  WORKDEPT VARCHAR(3),
  JOB      VARCHAR(8),
  HIREDATE DATE,
  SALARY   DECIMAL(9,2)
);

MERGE INTO DEPARTMENT VALUES
  ('A00', 'Administration'),
  ('B01', 'Planning'),
  ('C01', 'Information Center'),
  ('D11', 'Manufacturing Systems');

MERGE INTO EMPLOYEE VALUES
  ('000010', 'Helen', 'Marsh',  '3978', 'A00', 'PRES',     DATE '1995-01-01', 152750.00),
  ('000020', 'Tom',   'Baker',  '3476', 'B01', 'MANAGER',  DATE '2003-10-10',  94250.00),
  ('000030', 'Nora',  'Keller', '4738', 'C01', 'MANAGER',  DATE '2005-04-05',  98250.00),
  ('000040', 'Paul',  'Reyes',  '6789', 'D11', 'MANAGER',  DATE '2003-08-17',  80175.00),
  ('000050', 'Ruth',  'Baker',  '6423', 'D11', 'DESIGNER', DATE '2008-09-14',  72250.00),
  ('000060', 'Ivan',  'Petrov', '4510', 'D11', 'DESIGNER', DATE '2010-07-07',  64680.00),
  ('000070', 'Maria', 'Lopez',  '4578', 'C01', 'ANALYST',  DATE '2006-04-05',  73800.00),
  ('000080', 'Sam',   'Okafor', '1793', 'A00', 'CLERK',    DATE '2012-03-01',  39250.00);
