package app.api.log;
