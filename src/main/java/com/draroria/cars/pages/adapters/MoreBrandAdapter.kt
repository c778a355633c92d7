package com.draroria.cars.pages.adapters

// The brand list screen shows the same rows as the home brand strip (image, name, tap -> products).
typealias MoreBrandAdapter = BrandAdapter
