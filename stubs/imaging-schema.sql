-- Stand-in for the imaging system's database: only the tables and columns that ImagingStudiesDao reads.
-- StudyDate is yyyyMMdd and StudyTime HHmmss with an optional fraction (093012.5), both text.
CREATE TABLE IF NOT EXISTS Patient (
	GUID VARCHAR(64),
	PatientId VARCHAR(64),
	PatientsName VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS Study (
	StudyId VARCHAR(64),
	PatientGUID VARCHAR(64),
	AccessionNumber VARCHAR(64),
	StudyDescription VARCHAR(255),
	StudyDate VARCHAR(8),
	StudyTime VARCHAR(16),
	ReferringPhysiciansName VARCHAR(255)
);
