<LOOKUP NAME="<?Name?>" PAGE="<?Page?>" MODULE="<?Module?>">
<?LookupFieldElements?></LOOKUP>
