-- The environment check table that EnvironmentCheckDAO reads as <qualifier>.ENVR_CHK:
-- one row naming the database and the environment.
CREATE TABLE IF NOT EXISTS ENVR_CHK (
	DB_NM VARCHAR(18) NOT NULL,
	ENVR_NM VARCHAR(18) NOT NULL
);
